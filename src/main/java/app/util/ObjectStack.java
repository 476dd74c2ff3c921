/*
 * A last-in, first-out stack over an ArrayList, pushing and popping at the list's end.
 */
package app.util;

import java.util.ArrayList;

public class ObjectStack<T> {
	private ArrayList<T> items;
	  
	public ObjectStack(int capacity) {
		items = new ArrayList<T>(capacity);
	}
	
	public boolean isEmpty() {
        return items.isEmpty();
    }

    public T pop() {
        // On an empty stack this throws, so callers check isEmpty first.
        return items.remove(items.size() - 1);
    }

    public void push(T e) {
    	items.add(e);
    }		
}
