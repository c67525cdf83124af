/*
 * Keeps a stack of int back-navigation states for each IOverridesBackButton, keyed by the object's
 * runtime class, so all instances of one class share one stack. push, get, pop and clear all lock
 * the same static table. get reads the top without removing it, and pop removes it. Exceptions
 * inside these operations are logged rather than thrown.
 */
package gov.ca.dmv.helper;

import android.util.Log;

import gov.ca.dmv.abstracts.IOverridesBackButton;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BackStates {
  /**
   * The last element of each list is the top. Entries are created by push and are only ever
   * emptied by clear, never removed from the table.
   */
  private static final Hashtable<Class, List<Integer>> states= new Hashtable<>();

  public static final int NO_STATE= 0;
  public static final int OFFICES_BACK= 1;
  public static final int OFFICES_LIST= 2;
  public static final int OFFICES_DETAIL= 3;
  public static final int OFFICES_MAP= 4;

  private static final String TAG= "BackStates";

  /**
   * Returns NO_STATE when the class has no stack. An empty stack makes list.get(-1) throw, which
   * is caught and logged, and the method then also returns NO_STATE.
   */
  public static int get(IOverridesBackButton o) {
    Class c= o.getClass();
    synchronized (states) {
      if (states.containsKey(c)) {
        try {
          List<Integer> list= states.get(c);
          return list.get(list.size() - 1);
        } catch (Exception e) {
          Log.e(TAG, "Could not get backstate because " + e.getMessage());
        }
      }
      return NO_STATE;
    }
  }

  public static void push(IOverridesBackButton o, int state) {
    Class c= o.getClass();
    synchronized (states) {
      if (states.containsKey(c)) {
        try {
          List<Integer> list= states.get(c);
          list.add(state);
        } catch (Exception e) {
          Log.e(TAG, "Could not get backstate because " + e.getMessage());
        }
      } else {
        try {
          List<Integer> list= new ArrayList<>();
          list.add(state);
          states.put(c, list);
        } catch (Exception e) {
          Log.e(TAG, "Could not get backstate because " + e.getMessage());
        }
      }
    }
  }

  /**
   * Popping an empty stack throws inside the try and is only logged, leaving the stack empty.
   */
  public static void pop(IOverridesBackButton o) {
    Class c= o.getClass();
    synchronized (states) {
      if (states.containsKey(c)) {
        try {
          List<Integer> list= states.get(c);
          list.remove(list.size() - 1);
        } catch (Exception e) {
          Log.e(TAG, "Could not get backstate because " + e.getMessage());
        }
      }
    }
  }

  public static void clear(IOverridesBackButton o) {
    Class c= o.getClass();
    synchronized (states) {
      if (states.containsKey(c)) {
        try {
          List<Integer> list= states.get(c);
          list.clear();
        } catch (Exception e) {
          Log.e(TAG, "Could not get backstate because " + e.getMessage());
        }
      }
    }
  }
}
