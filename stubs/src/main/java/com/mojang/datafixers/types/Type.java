// Stand-in for DataFixerUpper's Type (not served by any registry): a data-fixer type marker (only passed as null here).
package com.mojang.datafixers.types;

/**
 * Empty here, unlike DataFixerUpper's Type, which declares many methods.
 */
public abstract class Type<A> {
}
