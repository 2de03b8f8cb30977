// Stand-in for Brigadier's CommandExceptionType (not served by any registry): marker for kinds of command errors.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
