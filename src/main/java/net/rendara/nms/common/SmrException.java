/*
 * Checked exception carrying an integer id with its message and optional cause; protected
 * constructors limit creation to subclasses and this package.
 */
package net.rendara.nms.common;

public class SmrException extends Exception {
	private int id;
   protected SmrException(int msg_id, String msg, Throwable e) {
	super(msg,e);
	this.id = msg_id;
   }
   protected SmrException(int msg_id, String msg) {
	super(msg);
	this.id = msg_id;
   }
   public int getId() {
      return id;
   }
   public void setId(int msg_id) {
      id = msg_id;
   }
}
