// Stand-in for the Cocos2d-x Lua bridge: no Lua state runs here, so each call into Lua is printed
// as "lua <- <function> <value>" and kept for the launcher.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        String call = luaFunctionName + " " + value;
        calls.add(call);
        System.out.println("lua <- " + call);
        return 0;
    }
}
