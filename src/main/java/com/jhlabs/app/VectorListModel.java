package com.jhlabs.app;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * A list model that works in place on the Vector it is given, so that others can read the same
 * Vector. Changes made through the model fire list events.
 */
public class VectorListModel extends AbstractListModel {
	private Vector delegate;

	public VectorListModel(Vector delegate) {
		this.delegate = delegate;
	}

	public void setDelegate(Vector delegate) {
		int oldSize = this.delegate.size();
		this.delegate = delegate;
		fireContentsChanged(this, 0, Math.max(oldSize, delegate.size()) - 1);
	}

	public int getSize() {
		return delegate.size();
	}

	public Object getElementAt(int index) {
		return delegate.elementAt(index);
	}

	public int size() {
		return delegate.size();
	}

	public Object elementAt(int index) {
		return delegate.elementAt(index);
	}

	public int indexOf(Object o) {
		return delegate.indexOf(o);
	}

	public void addElement(Object o) {
		delegate.addElement(o);
		int index = delegate.size() - 1;
		fireIntervalAdded(this, index, index);
	}

	public void insertElementAt(Object o, int index) {
		delegate.insertElementAt(o, index);
		fireIntervalAdded(this, index, index);
	}

	public boolean removeElement(Object o) {
		int index = delegate.indexOf(o);
		if (index < 0)
			return false;
		delegate.removeElementAt(index);
		fireIntervalRemoved(this, index, index);
		return true;
	}
}
