/*
 * ComponentFactory that ignores the container it is given and returns whatever
 * Component.access$9600 yields for the one object captured through zza.
 */
package com.google.firebase.components;

final class zzb implements ComponentFactory {
    private final Object instance;

    private zzb(Object obj) {
        this.instance = obj;
    }

    public static ComponentFactory zza(Object obj) {
        return new zzb(obj);
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return Component.access$9600(this.instance);
    }
}
