/*
 * Names a map tile by x, y, level and scale, and carries mutable loading fields (point, state,
 * order, cached). equals and hashCode use only the four final coordinates, so keys that differ
 * only in state are equal. The key string is built once at construction and adds "-1" for a tile
 * that fails TileValidator when AppConfig.tileMode is 1.
 */
package com.amap.api.overlay;

import android.graphics.PointF;

final class TileKey implements Cloneable{
	public final int tileX;
	public final int tileY;
	public final int level;
	public final int scale;
	
	public PointF point;	
	
	public int state;
	
	public int order;	
	
	public boolean cached;	
	
	String key;
	
	public final boolean invalid;

	public TileKey(int x, int y, int level, int scale)
	{
		this.state=0;
		this.order=-1;
		this.cached=false;
		this.tileX = x;
		this.tileY = y;
		this.level = level;
		this.scale = scale;
		
		invalid=!TileValidator.isValid(tileX, tileY, level);		
		
		buildKey();
	}
	
	 /**
	  * The copy keeps point and state but resets order to -1 and cached to false; clone uses this
	  * constructor.
	  */
	 public TileKey(TileKey k)
     {
		 this.state=0;
		 this.order=-1;
		 this.cached=false;
         this.tileX = k.tileX;
         this.tileY = k.tileY;
         this.level = k.level;
         this.scale = k.scale;
         this.point = k.point;
         this.state = k.state; 
         
         invalid=!TileValidator.isValid(tileX, tileY, level);
         
         buildKey();
     }
	 
	@Override
	public final Object clone() {
		return new TileKey(this);
	}
	 	
    @Override
    public final boolean equals(Object v) {
    	if (this == v)
    		return true;
    	if (!(v instanceof TileKey))
    		return false;
    	TileKey k = (TileKey) v;
    	if (tileX != k.tileX)
    		return false;
    	if (tileY != k.tileY)
    		return false;
    	if (level != k.level)
    		return false;
    	if (scale != k.scale)
    		return false;
    	return true;
    }
    
    @Override
	public final int hashCode() {		
		// For (1, 2, 3, 4) the hash is 7 + 22 + 39 + 4 = 72. Different tiles can share a hash, and
		// equals tells them apart.
		return tileX*7+tileY*11+level*13+scale;
	}

	@Override
	public final String toString() {
		return tileX + "-" + tileY + "-" + level + "-" + scale;
	}
	 
	public final void buildKey(){
		StringBuilder builder=new StringBuilder();
		
		builder.append(tileX).
		append("-").
		append(tileY).
		append("-").
		append(level);
		
		// Unlike toString, the key leaves out scale, so tiles at the same x, y and level share a
		// key.
		if (invalid) {
			if (AppConfig.tileMode == 1) {
				builder.append("-1");
			}		
		}
		
		key=builder.toString();		
	}
}
