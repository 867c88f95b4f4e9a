package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's Lua-Java bridge, the Lua side of every answer (no Lua VM here). It
 * records each call and release in order, as "call ID TEXT" and "release ID", and prints each.
 */
public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = new ArrayList<String>();

    private static void record(String line) {
        calls.add(line);
        System.out.println("[lua] " + line);
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        record("call " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        record("release " + luaFunctionId);
        return 0;
    }
}
