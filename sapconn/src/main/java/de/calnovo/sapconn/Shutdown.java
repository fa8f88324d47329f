/*
 * Thread that asks the Sapconn singleton to closeAll, ignoring any RuntimeException it throws.
 */
package de.calnovo.sapconn;

public class Shutdown extends Thread{
    public synchronized void run(){
        try{
            Sapconn sc = Sapconn.getInstance();
            sc.closeAll();
        }
        catch(RuntimeException e){
        } 
    }
}
