/*
 * Blocks until LeoNav.countDownLatch opens, shuts down LeoNav.schedulewait, runs Leocmd_get_start
 * on LeoNav's shared streams, then starts ServerCloseThread.
 */
package com.leo.api.nav;

class SocketWaitThread extends Thread {
    @Override
    public void run() {
        try {
            LeoNav.countDownLatch.await();
            LeoNav.schedulewait.shutdown();
            FileUtils.core("socket have,next go while true! ");
            //执行etSocket函数方法中的循环内容		    		
            LeoNav.mLeoNav.Leocmd_get_start(LeoNav.pos,LeoNav.pis,LeoNav.InputStream,LeoNav.outputStream);
            new ServerCloseThread().start();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
