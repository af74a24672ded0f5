package reflect.metadata;

import java.lang.annotation.Annotation;

import kotlin.reflect.jvm.internal.impl.descriptors.U_2;

public final class AnnotationWrapper implements U_2 {

    public final Annotation annotation;

    /**
     * Keeps the given annotation as is; null is not rejected here.
     */
    public AnnotationWrapper(Annotation annotation) {
        this.annotation = annotation;
    }
}
