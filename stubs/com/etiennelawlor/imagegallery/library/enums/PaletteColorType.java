/* Stand-in for the image-gallery library's PaletteColorType (not served by a registry): the value the callers pass. */
package com.etiennelawlor.imagegallery.library.enums;

public enum PaletteColorType {
    VIBRANT
}
