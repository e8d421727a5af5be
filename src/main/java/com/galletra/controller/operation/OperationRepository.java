/*
 * Holds the operations currently running, added by Operation's constructor and removed by leave,
 * so callers can ask whether an operation of a given class is in progress.
 */
package com.galletra.controller.operation;

import java.util.LinkedList;
import java.util.List;

public class OperationRepository {
	private static final OperationRepository ins = new OperationRepository();
	public static final OperationRepository self() {
		return ins;
	}
	
	private List<Operation> mOperations = new LinkedList<Operation>();
	public void add(Operation operation) {
		mOperations.add(operation);
	}
	
	public void remove(Operation operation) {
		mOperations.remove(operation);
	}
	
	public boolean has(Class<?> clazz) {
		return find(clazz) != null;
	}
	
	/**
	 * Exact class equality is used, so a subclass of operationClass does not match; the first
	 * match in insertion order is returned, or null if none.
	 */
	public Operation find(Class<?> operationClass) {
		Operation op = null;
		for (Operation o : mOperations) {
			if (o.getClass().equals(operationClass)) {
				op = o;
				break;
			}
		}
		
		return op;
	}
}
