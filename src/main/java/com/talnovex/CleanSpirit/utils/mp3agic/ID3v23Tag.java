/*
 * Adapts the mp3agic ID3v2 tag to version 2.3 by moving three header flags to and from bits 7, 6
 * and 5 of the sixth header byte.
 */
package com.talnovex.CleanSpirit.utils.mp3agic;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.BufferTools;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.NoSuchTagException;
import com.mpatric.mp3agic.UnsupportedTagException;

/**
 * ID3v2.3 implementation
 */

public class ID3v23Tag extends AbstractID3v2Tag {
	public static final String VERSION = "3.0";

	public ID3v23Tag() {
		version = VERSION;
	}

	public ID3v23Tag(byte[] bytes) throws NoSuchTagException, UnsupportedTagException, InvalidDataException {
		super(bytes);
	}

	/**
	 * Index 5 is the sixth byte of the header, so bytes must hold at least six bytes.
	 */
	protected void unpackFlags(byte[] bytes) {
		unsynchronisation = BufferTools.checkBit(bytes[5], 7);
		extendedHeader = BufferTools.checkBit(bytes[5], 6);
		experimental = BufferTools.checkBit(bytes[5], 5);
	}

	/**
	 * Header bytes start at offset, so a header written at offset 10 gets its flags in byte 15.
	 */
	protected void packFlags(byte[] bytes, int offset) {
		bytes[offset+5] = BufferTools.setBit(bytes[offset+5], 7, unsynchronisation);
		bytes[offset+5] = BufferTools.setBit(bytes[offset+5], 6, extendedHeader);
		bytes[offset+5] = BufferTools.setBit(bytes[offset+5], 5, experimental);
	}
}
