/*
 * Declares an empty abstract base type that has no members for subclasses to inherit.
 */
package com.obbedex.app.common.core.rom;

public abstract class RomBase {
}
