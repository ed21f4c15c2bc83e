// Stand-in for xBus 1.0 (com.mcxiaoke.bus.annotation.BusReceiver): marks a one-argument method that receives events.
package com.mcxiaoke.bus.annotation;

import com.mcxiaoke.bus.Bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BusReceiver {
    Bus.EventMode mode() default Bus.EventMode.Main;
}
