package com.galleren.utilslibrary;

public final class Manifest
{
   public static final class permission
   {
	   /**
	    * The string names the com.rallerel.rallerel package, not this library's own package.
	    */
	   public static final String C2D_MESSAGE = "com.rallerel.rallerel.permission.C2D_MESSAGE";
   }
   
}
