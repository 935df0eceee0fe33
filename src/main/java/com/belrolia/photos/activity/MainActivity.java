/*
 * Entry activity that takes all its behaviour unchanged from ShadyPhotos.
 */
package com.belrolia.photos.activity;

public class MainActivity extends ShadyPhotos{
	
}
