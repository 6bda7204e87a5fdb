// Stand-in for an obfuscated outside generic list, used by ContextUtils as its flush-task list:
// a(T) adds, b() and c() open and close an iteration pass, a() iterates. Items added while a pass
// is open join the list when the last open pass closes, so a pass never sees the list change.
package com.ironsource.environment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class a_2<T> {
    private final List<T> items = new ArrayList<>();
    private final List<T> added = new ArrayList<>();
    private int passes;

    public void a(T item) {
        if (passes > 0) {
            added.add(item);
        } else {
            items.add(item);
        }
    }

    public void b() {
        passes++;
    }

    public void c() {
        passes--;
        if (passes == 0) {
            items.addAll(added);
            added.clear();
        }
    }

    public Iterator<T> a() {
        return items.iterator();
    }
}
