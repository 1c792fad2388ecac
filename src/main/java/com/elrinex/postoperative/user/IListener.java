/*
 * Contract for registering, removing and clearing listeners of type T.
 */
package com.elrinex.postoperative.user;

public interface IListener<T>{
    void bind(T listener);

    void unBind(T listener);

    void clear();
}
