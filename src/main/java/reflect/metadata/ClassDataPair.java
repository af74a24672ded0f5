package reflect.metadata;

import kotlin.reflect.jvm.internal.impl.serialization.deserialization.m_2;

public final class ClassDataPair {
    public final m_2 context;
    public final Resolvers.NameResolver nameResolver;

    /**
     * Stores both values as given, without checks; either may be null.
     */
    public ClassDataPair(m_2 context, Resolvers.NameResolver nameResolver){
        this.context = context;
        this.nameResolver = nameResolver;
    }
}
