/*
 * A single shared instance, created when the class loads, that holds one ProdudctDb and one
 * RelationDb; building the ProdudctDb opens the writable database at that moment.
 */
package com.galletra.db;

public class Persistor {

	public static final Persistor self(){
		return ins;
	}
	
	public ProdudctDb getProdudct(){
		return product;
	}
	
	public RelationDb getRelation(){
		return relation;
	}
	
	private static final Persistor ins = new Persistor();
	
	private ProdudctDb product = new ProdudctDb();
	private RelationDb relation = new RelationDb();
}
