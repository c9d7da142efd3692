package com.rallerel.rallerel;

public final class Manifest
{
   public static final class permission
   {
	   /**
	    * Identical to the constant in com.galleren.utilslibrary.Manifest.
	    */
	   public static final String C2D_MESSAGE = "com.rallerel.rallerel.permission.C2D_MESSAGE";
   }
   
}
