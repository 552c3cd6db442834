/*
 * Gathers the fields pulled out of one parsed message. The id and update version are parsed to
 * ints and replace the current value. Changes, message texts, message ids and message targets are
 * each appended to their own vector, one entry per setter call. Getters read an entry by position
 * and return "" or -1 past the end, so a caller can loop from 0 to getNumMsgs and read the text,
 * id and target at the same position.
 */
package com.galdalix.vehiclebuddy.parsers;

import java.util.Vector;

public class ParsedMessageData {
   
   /**
    * Stays -1 until setId is called, and stays 0 until setUpdateVer is called.
    */
   private int id;
   private int updateVersion;
   private Vector<String> changes;
   private Vector<String> msgQueue;
   private Vector<Integer> msgIDs;
   private Vector<Integer> msgTargets;
   
   public ParsedMessageData() {
      id = -1;
      updateVersion = 0;
      changes = new Vector<String>();
      msgQueue = new Vector<String>();
      msgIDs = new Vector<Integer>();
      msgTargets = new Vector<Integer>();
   }
   
   public void setId(String extractedString) {
      // Integer.parseInt throws NumberFormatException for text that is not a plain integer, such
      // as "12 " with a space, and the field keeps its old value.
      id = Integer.parseInt(extractedString);
   }
   
   public void setUpdateVer(String extractedString) {
      updateVersion = Integer.parseInt(extractedString);
   }
   
   /**
    * Appends rather than replaces, so calling it twice records two changes.
    */
   public void setChanges(String extractedString) {
      changes.addElement(extractedString);
   }
   
   public void setMsg(String extractedString) {
      msgQueue.addElement(extractedString);
   }
   
   public void setMsgId(String extractedString) {
      // A parse failure throws before the add, so the vector is unchanged.
      msgIDs.addElement(Integer.parseInt(extractedString));
   }

   public void setMsgTarget(String extractedString) {
      msgTargets.addElement(Integer.parseInt(extractedString));
   }
   
   public int getNumChanges() {
      return changes.size();
   }
   
   public int getNumMsgs() {
      return msgQueue.size();
   }
   
   public int getId() {
      return id;
   }
   
   public int getUpdateVer() {
      return updateVersion;
   }
   
   public String getChanges(int which) {
      String change = "";
      
      // Only the upper bound is checked: a position at or past the end gives "", and a negative
      // position makes Vector.elementAt throw.
      if(which < changes.size()) {
         change = changes.elementAt(which);
      }
      
      return change;
   }
   
   public String getMsg(int which) {
      String msg = "";
      
      if(which < msgQueue.size()) {
         msg = msgQueue.elementAt(which);
      }
      
      return msg;
   }
   
   public int getMsgId(int which) {
      // Gives -1 past the end, the same value as an id that was never set.
      int id = -1;
      
      if(which < msgIDs.size()) {
         id = msgIDs.elementAt(which).intValue();
      }
      
      return id;
   }
   
   public int getMsgTarget(int which) {
      int target = -1;
      
      if(which < msgTargets.size()) {
         target = msgTargets.elementAt(which).intValue();
      }
      
      return target;
   }
}
