// Stand-in for Mojang brigadier's Message: a text an error or suggestion tooltip carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
