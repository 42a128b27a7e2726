// Stand-in for the Android support library's annotation, which no registry here serves.
package android.support.annotation;

public @interface NonNull {
}
