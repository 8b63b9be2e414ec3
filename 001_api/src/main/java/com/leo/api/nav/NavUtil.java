/*
 * Loads the brand list from a fixed XML file on external storage once per instance and, given a
 * destination name, drives the robot toward each matching entry. doNav speaks the entry's navword,
 * sets LeoNav to dynamic mode and starts a background thread that sends a path command through
 * SimpleCommand when LeoRobot.boxcommuncation is 1, or over the LeoNav socket when Socketlive is
 * true. doFace instead sends a face-target command built from x and y. Both then run the default
 * action.
 */
package com.leo.api.nav;

import android.content.Context;
import android.util.Log;

import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.abstracts.IRobotListener;
import com.leo.api.socket.SimpleCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NavUtil {
	private final String tag = "leo_2";
	private final String clazzName = NavUtil.class.getSimpleName();
	private Context mContext = null;
	private final String NavBrandPath = "/storage/sdcard0/leotech/nav/NavBrand.xml";
	private ArrayList<BrandItem> data = new ArrayList<BrandItem>(); // 数据源

	public NavUtil(Context context){
		this.mContext = context;
		// Any failure (missing file, parse error) is swallowed, and data is then an empty list.
		try {
			
			File fileXml  = new File(NavBrandPath);
			FileInputStream inputStream = new FileInputStream(fileXml);
			data = NavBrandParser.getInstance(context).readQAXml(inputStream);

			Log.v(tag, clazzName + ": data.isize = "  + data.size());

		}catch(Exception e){
			Log.v(tag, clazzName + ": read file exception, path = " + NavBrandPath);

		}
	}


  //本地mlistener
  private static IRobotListener mlistener ;
	
  
	/**
	 * 转向导航点对应的位置
	 */
	public void doFace(final String navDestination,IRobotListener listener){
		final LeoNav mLeoNav = LeoNav.createInstance(mContext);
		
		// Each entry whose name equals the destination exactly starts its own thread; a name not
		// in the list does nothing.
		for(int i = 0; i < data.size(); i++) {
			final BrandItem item = data.get(i);
			final String navName = item.getName();
			if(item.getName().equals(navDestination)) {
				// valueX, valueY and valueZ must be present and numeric: a missing attribute is
				// stored as null, and parseFloat then throws on the caller's thread before any
				// thread starts.
				final float x = Float.parseFloat(item.getValueX());
				final float y = Float.parseFloat(item.getValueY());
				final float z = Float.parseFloat(item.getValueZ());
				final String endWords = item.getEndWord();
				final String navWord = item.getNavWord();
				final String navEndAction = item.getNavEndAction();
				
				new Thread(new Runnable(){
					
					@Override
					public void run() {
						Log.v(tag, clazzName + ": start navigation." + "mLeoNav.Socketlive=" + mLeoNav.Socketlive);
						if(navEndAction!=null){
							LeoNav.NowAct=navEndAction;
						}
						FileUtils.needlog=true;FileUtils.core("doNav  target: "+navName+" --- LeoRobot.boxcommuncation："+LeoRobot.boxcommuncation+" --mLeoNav.Socketliv"+mLeoNav.Socketlive);FileUtils.needlog=false;
						mLeoNav.Leocmd_go_face_target(x, y, mLeoNav.outputStream);
					}}).start();
				// Runs right after start() without waiting for the face command to be sent.
				SimpleCommand.doAction(mContext, "default", null);
			}
		}
	}
	
	public void doNav(String navDestination,IRobotListener listener){
		// Static, so a later doNav on any NavUtil instance replaces the listener that a
		// still-running earlier thread will read.
		mlistener=listener;
		int isize = data.size();
		// An empty list, including after a failed load, makes the robot say no navigation info is
		// set instead of moving.
		if (isize != 0) {
			for(int i = 0; i < data.size(); i++) {
				final BrandItem item = data.get(i);
				final String navName = item.getName();
				if(item.getName().equals(navDestination)) {
					final float x = Float.parseFloat(item.getValueX());
					final float y = Float.parseFloat(item.getValueY());
					final float z = Float.parseFloat(item.getValueZ());
					final String endWords = item.getEndWord();
					final String navWord = item.getNavWord();
					final String navEndAction = item.getNavEndAction();
					Log.v(tag, clazzName + ": x=" + x + ", y=" + y + ", z=" + z
							+" endWords=" + endWords + ", navWord=" + navWord + ", name=" + item.getName() + ", navEndAction=" + navEndAction);
					Log.v(tag, clazzName + ": navWord debug2...." + "=" + navWord);
					LeoSpeech.speak(navWord, null);

					final LeoNav mLeoNav = LeoNav.createInstance(mContext);
					LeoNav.NowGotype=LeoNav.gotype.dynamic;
					mLeoNav.Nowplugin = true;
					new Thread(new Runnable(){
						
						@Override
						public void run() {
							try {
								Log.v(tag, clazzName + ": start navigation." + "mLeoNav.Socketlive=" + LeoNav.Socketlive);
								if(navEndAction!=null){
									LeoNav.NowAct=navEndAction;
								}
								FileUtils.needlog=true;FileUtils.core("doNav  target: "+navName+" --- LeoRobot.boxcommuncation："+LeoRobot.boxcommuncation+" --mLeoNav.Socketliv"+LeoNav.Socketlive);FileUtils.needlog=false;
								// A value of 1 routes through SimpleCommand; any other value uses
								// the LeoNav socket, and if Socketlive is false the thread ends
								// without sending anything.
								if(LeoRobot.boxcommuncation==1){//盒子 
									SimpleCommand.Leocmd_go_path_fromabove(navName, x, y, z, endWords);
								}else{
									FileUtils.needlog=true; 
									FileUtils.core("comnet  need dolast content: but need condition Socketlive:"+mLeoNav.Socketlive);
									FileUtils.needlog=false;
									if (mLeoNav != null) {
										if (mLeoNav.Socketlive) {
											mLeoNav.Leocmd_go_path_fromabove(mLeoNav.outputStream, navName, x, y, z, endWords,mlistener);
										}
									}	    
								}  
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
					mLeoNav.Nowplugin=false;
					try {
						// Blocks the calling thread 1.5 s per matching entry before the default
						// action; two matches make the caller wait 3 s.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SimpleCommand.doAction(mContext, "default", null);
				}
			}
		} else {
			// 导航信息列表为空的
			LeoSpeech.speak("没有设置导航信息", null);
		}
	}
}
