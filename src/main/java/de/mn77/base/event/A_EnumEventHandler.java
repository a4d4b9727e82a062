/*
 * Subclasses register listeners per enum constant with eventAdd and fire them with eventStart,
 * which calls each listener registered for that constant in registration order with the given
 * value.
 */
package de.mn77.base.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Listeners keyed by an enum constant; safe when events fire on another thread.
 */
public abstract class A_EnumEventHandler {

	private final Map<Enum<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();


	@SuppressWarnings( "unchecked" )
	protected void eventAdd( final Enum<?> event, final Consumer<?> listener ) {
		// computeIfAbsent creates one list per key atomically, and the copy-on-write list lets
		// firing iterate while listeners are added; a listener expecting another value type fails
		// with ClassCastException when called.
		this.listeners.computeIfAbsent( event, e -> new CopyOnWriteArrayList<>() ).add( (Consumer<Object>)listener );
	}

	protected void eventStart( final Enum<?> event, final Object value ) {
		// A constant without listeners falls back to an empty list, so firing it does nothing; an
		// exception from a listener skips the ones after it.
		this.listeners.getOrDefault( event, List.of() ).forEach( l -> l.accept( value ) );
	}

}
