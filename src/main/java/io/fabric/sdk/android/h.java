/*
 * Abstract base generic in Result that a(...) fills with a context, manager, callback and
 * provider. a(...) must run before p(), which reads e_3 to run f with a single null Void argument.
 * Instances sort by an optional dependency annotation read from the concrete subclass.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.b.p;

import java.io.File;
import java.util.Collection;

public abstract class h<Result> implements Comparable
{
  Context g;
  f<Result> h;
  c e_3;
  p i_3;
  final io.fabric.sdk.android.services.concurrency.d j_2;
  g<Result> f;
  
  public h()
  {
    f = new g<>(this);
    // Null when the subclass carries no annotation, which u() tests before j_2 is used.
    j_2 = ((io.fabric.sdk.android.services.concurrency.d)getClass().getAnnotation(io.fabric.sdk.android.services.concurrency.d.class));
  }
  
  void a(Context context, c manager, f<Result> callback, p provider) {
    e_3 = manager;
    // The context is wrapped with b() and the ".Fabric" path that t() builds from b().
    g = new d(context, b(), t());
    h = callback;
    i_3 = provider;
  }
  
  final void p() {
    f.a(e_3.f(), new Void[] { (Void)null });
  }
  
  protected abstract Result f();
  
  protected void a(Result result) {}
  
  protected void b(Result result) {}
  
  protected boolean p_()
  {
    return true;
  }
  
  protected p q() {
    return i_3;
  }
  
  public Context r() {
    return g;
  }
  
  public c s() {
    return e_3;
  }
  
  public abstract String b();
  
  public abstract String a();
  
  public String t() {
    return ".Fabric" + File.separator + b();
  }
  
  /**
   * Returns 1 when this instance depends on other, -1 when other depends on this, and otherwise
   * places annotated instances after unannotated ones. For example, if this is annotated and lists
   * other's class, the result is 1.
   */
  public int a(h other)
  {
    if (b(other)) {
      return 1;
    }
    if (other.b(this)) {
      return -1;
    }
    if ((u()) && (!other.u())) {
      return 1;
    }
    if ((!u()) && (other.u())) {
      return -1;
    }
    return 0;
  }
  
  /**
   * True only if this instance is annotated and one listed class is assignable from other's
   * runtime class.
   */
  boolean b(h other) {
    if (u()) {
      Class[] classes;
      int j = (classes = j_2.a()).length;
      for (int i = 0; i < j; i++) {
        Class dependency = classes[i];
        if (dependency.isAssignableFrom(other.getClass())) {
          return true;
        }
      }
    }
    return false;
  }
  
  boolean u() {
    return j_2 != null;
  }
  
  protected Collection<io.fabric.sdk.android.services.concurrency.l> v() {
    return f.c();
  }
  
  /**
   * Throws ClassCastException when other is not an h.
   */
  public int compareTo(Object other)
  {
    return a((h)other);
  }
}
