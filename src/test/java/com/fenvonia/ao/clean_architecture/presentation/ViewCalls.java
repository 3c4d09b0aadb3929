/*
 * Records every call made through proxies of view interfaces as two parallel lists, method name
 * and first argument, kept in call order. Tests then query those lists by method name. One
 * instance can back several proxies, and all of them record into the same lists.
 */
package com.fenvonia.ao.clean_architecture.presentation;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** A screen for the presenter tests: a view of any View interface that records what the presenter shows on it. */
public final class ViewCalls implements InvocationHandler {

    /**
     * mNames and mFirstArgs grow together, so index i of both describes the same call.
     */
    private final List<String> mNames = new ArrayList<>();
    private final List<Object> mFirstArgs = new ArrayList<>();

    public <V> V view(Class<V> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        // equals, hashCode and toString are answered by identity and the text "view", and are not
        // recorded.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "view";
        }
        mNames.add(method.getName());
        // Only the first argument is kept; a method without arguments records null.
        mFirstArgs.add(args == null ? null : args[0]);
        Class<?> type = method.getReturnType();
        // Context gives the application, boolean, int and long give false, 0 and 0L, and every
        // other return type gives null.
        return type == Context.class ? RuntimeEnvironment.getApplication() : type == boolean.class ? (Object) false
                : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
    }

    /** The first argument of each call to {@code method}, in order (null for a call without arguments). */
    public synchronized List<Object> of(String method) {
        List<Object> out = new ArrayList<>();
        // With calls show("a"), hide(), show("b"), of("show") returns ["a", "b"].
        for (int i = 0; i < mNames.size(); i++) {
            if (mNames.get(i).equals(method)) {
                out.add(mFirstArgs.get(i));
            }
        }
        return out;
    }

    public boolean has(String method) {
        return !of(method).isEmpty();
    }

    public Object last(String method) {
        List<Object> calls = of(method);
        // null both when the method was never called and when its last call passed null; has tells
        // these apart.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public synchronized void clear() {
        // Both lists are cleared together, which keeps their indices aligned.
        mNames.clear();
        mFirstArgs.clear();
    }
}
