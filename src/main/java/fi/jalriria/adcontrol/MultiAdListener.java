package fi.jalriria.adcontrol;

import com.google.android.gms.ads.b_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fans each callback out: super first, then every listener in list order. An exception from one
 * listener stops the rest from being called.
 */
public class MultiAdListener extends b_2 {
    private List<b_2> listeners;

    /**
     * The varargs are copied into a new ArrayList, so later writes to the caller's array don't
     * change who is called.
     */
    public MultiAdListener(b_2... listeners) {
        this(new ArrayList<>(Arrays.asList(listeners)));
    }

    /**
     * Keeps the given list itself, so later adds or removes on it change who is called.
     */
    public MultiAdListener(List<b_2> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void c() {
        super.c();
        for (b_2 l : listeners) {
            l.c();
        }
    }

    @Override
    public void a(int i) {
        super.a(i);
        for (b_2 l : listeners) {
            l.a(i);
        }
    }

    @Override
    public void d() {
        super.d();
        for (b_2 l : listeners) {
            l.d();
        }
    }


    @Override
    public void b() {
        super.b();
        for (b_2 l : listeners) {
            l.b();
        }
    }

    @Override
    public void a() {
        super.a();
        for (b_2 l : listeners) {
            l.a();
        }
    }

    @Override
    public void e() {
        super.e();
        for (b_2 l : listeners) {
            l.e();
        }
    }

    @Override
    public void f() {
        super.f();
        for (b_2 l : listeners) {
            l.f();
        }
    }
}
