/*
 * Keeps a stack of integer state codes for each screen class that implements IOverridesBackButton,
 * so a screen can record where it is and step back. push adds a code on top, get reads the top
 * without removing it, pop drops it and clear empties the stack; all four lock the shared table.
 * Stacks are keyed by the screen's runtime class, so every instance of one class shares a single
 * stack, and the entry is never removed while the process lives.
 */
package gov.ca.dmv.helper;

import android.util.Log;

import gov.ca.dmv.abstracts.IOverridesBackButton;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressWarnings("unused")
public class ScreenStates {
    private static final String TAG = "ScreenStates";
    private static final Hashtable<Class, List<Integer>> states = new Hashtable<>();
    // States are kept as a stack per screen class; NO_STATE (0) when none is stored.

    public static final int NO_STATE = 0;
    public static final int OFFICES_BACK = 1;

    public static final int OFFICES_LIST = 2;
    public static final int OFFICES_DETAIL = 3;
    public static final int OFFICES_MAP = 4;

    // **** General Methods ****//

    public static int get(IOverridesBackButton screen) {
        Class type = screen.getClass();
        synchronized (states) {
            if (states.containsKey(type)) {
                try {
                    List<Integer> array = states.get(type);
                    // Example: after push(OFFICES_LIST) and push(OFFICES_DETAIL) this returns 3,
                    // and after one pop it returns 2. An empty stack makes get(-1) throw, which is
                    // caught and logged.
                    return array.get(array.size() - 1);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get backstate because " + e.getMessage());
                }
            }
        }
        // Returned both when the class has no entry and when its stack is empty.
        return NO_STATE;
    }

    public static void push(IOverridesBackButton screen, int newState) {
        Class type = screen.getClass();
        synchronized (states) {
            if (states.containsKey(type)) {
                try {
                    List<Integer> array = states.get(type);
                    array.add(newState);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get backstate because " + e.getMessage());
                }
            } else {
                try {
                    List<Integer> newArray = new ArrayList<>();
                    newArray.add(newState);
                    // The first push for a class creates its list; clear later empties that list
                    // but keeps the entry, so the next push appends to it.
                    states.put(type, newArray);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get backstate because " + e.getMessage());
                }
            }
        }
    }

    public static void pop(IOverridesBackButton screen) {
        Class type = screen.getClass();

        synchronized (states) {
            if (states.containsKey(type)) {
                try {
                    // On an empty stack remove(-1) throws; the exception is caught and logged, and
                    // the stack stays empty.
                    List<Integer> array = states.get(type);
                    // remove last element
                    array.remove(array.size() - 1);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get backstate because " + e.getMessage());
                }
            }
        }
    }

    public static void clear(IOverridesBackButton screen) {
        Class type = screen.getClass();
        synchronized (states) {
            if (states.containsKey(type)) {
                try {
                    List<Integer> array = states.get(type);
                    array.clear();
                } catch (Exception e) {
                    Log.e(TAG, "Could not get backstate because " + e.getMessage());
                }
            }
        }
    }
}
