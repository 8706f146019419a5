/*
 * Declares an empty public class with no fields or methods.
 */
package com.talnovex.CleanSpirit.module.photoAlbum.bean;

public class PhotoGroupData {
}
