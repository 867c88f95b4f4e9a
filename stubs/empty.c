/* Stand-in for the game's native libraries (libgame.so, libYvImSdk.so): Glzp loads them, nothing calls into them here. */
