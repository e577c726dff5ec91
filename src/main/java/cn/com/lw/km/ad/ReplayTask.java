/*
 * Restarts the owner's player after the loop delay and pauses it again if the owner entered state
 * 2 meanwhile. Exceptions, including a released player, are printed.
 */
package cn.com.lw.km.ad;

class ReplayTask implements Runnable{
    final PlaybackCompletionListener owner;
    ReplayTask(PlaybackCompletionListener completionListener) {
        owner=completionListener;
    }
    public void run() {
        try{
        owner.owner.player.start();
        if(owner.owner.playState==2){// 暂停
            owner.owner.player.pause();
         }
        }catch(Exception  e){
            e.printStackTrace();
        }
    }
}
