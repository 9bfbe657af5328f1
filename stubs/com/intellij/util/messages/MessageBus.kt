// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.util.messages

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
    @Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
    annotation class ProjectLevel

    override fun toString(): String = displayName

    companion object {
        @JvmStatic
        fun <L : Any> create(displayName: String, listenerClass: Class<L>): Topic<L> = Topic(displayName, listenerClass)
    }
}

interface MessageBusConnection {
    fun <L : Any> subscribe(topic: Topic<L>, handler: L)
}

/** Delivers every call on a publisher to each subscriber of the topic's listener type, in the caller's thread. */
class MessageBus {
    /**
     * Subscribers are keyed by the listener class name, so topics sharing a listener class share
     * subscribers, unlike the platform's bus, which keys by topic.
     */
    private val subscribers = ConcurrentHashMap<String, CopyOnWriteArrayList<Any>>()

    private fun of(topic: Topic<*>) = subscribers.computeIfAbsent(topic.listenerClass.name) { CopyOnWriteArrayList() }

    fun <L : Any> syncPublisher(topic: Topic<L>): L {
        val proxy = Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { self, method, args ->
            when (method.name) {
                "equals" -> self === args?.get(0)
                "hashCode" -> System.identityHashCode(self)
                "toString" -> "publisher of $topic"
                else -> {
                    for (subscriber in of(topic)) {
                        try {
                            method.invoke(subscriber, *(args ?: emptyArray()))
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                    }
                    null
                }
            }
        }
        return topic.listenerClass.cast(proxy)
    }

    fun connect(): MessageBusConnection = object : MessageBusConnection {
        override fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
            of(topic).add(handler)
        }
    }

    internal fun subscribe(listenerClassName: String, handler: Any) {
        subscribers.computeIfAbsent(listenerClassName) { CopyOnWriteArrayList() }.add(handler)
    }
}
