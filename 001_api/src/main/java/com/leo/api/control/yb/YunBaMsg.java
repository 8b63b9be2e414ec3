/*
 * Holds a target alias and an already-serialized JSON body, and joins them into one outgoing JSON
 * message string.
 */
package com.leo.api.control.yb;

public class YunBaMsg {
    public static final String ALIAS = "alias";
    public static final String MESSAGE_BODY = "message_body";
    public static final String TOPIC = "topic";

    public static final String ROBOT_ALIAS = "robot_alias";
    public static final String CONTROLLER_ALIAS = "controller_alias";

    private String mAlias = null;
    private String mMsgBody = null;

    public YunBaMsg(String alias, String msg){
        mAlias = alias;
        mMsgBody = msg;
    }

    /*
    "alias":"Leoa17663d9b4df0eb6"
     "message_body":{
        "controller_alias":"leo017663d9b4df0eb6",
         "content":"assignment",
         "info":"control"
     }*/
    public String toJsonStr(){
        // The alias goes between quotes unescaped and the body is spliced in raw, so the alias
        // must need no JSON escaping and the body must already be valid JSON; for example alias a
        // and body {"x":1} give {"alias":"a","message_body":{"x":1}}.
        StringBuffer jsonStr = new StringBuffer();
        jsonStr.append("{").append("\""+ALIAS+"\":\""+mAlias+"\",")
                .append("\""+ MESSAGE_BODY +"\":"+mMsgBody)
                .append("}");
        return jsonStr.toString();
    }
}
