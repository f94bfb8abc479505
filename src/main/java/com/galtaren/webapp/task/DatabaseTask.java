/*
 * Holds a list of items as a queue task bound to a BooleanCallback. execute does nothing, so the
 * items can only be read through getItems.
 */
package com.galtaren.webapp.task;

import com.squareup.tape.Task;
import com.galtaren.webapp.util.BooleanCallback;

import java.util.ArrayList;

public class DatabaseTask<T> implements Task<BooleanCallback>{
	private static final long serialVersionUID = 787182934573314314L;
	private final ArrayList<T> items;
	
	public DatabaseTask(ArrayList<T> items) {
		this.items = items;
	}

	public ArrayList<T> getItems() {
		return items;
	}
	
	public void execute(BooleanCallback uploadCallback) {
		
	}
}
