// Stand-in for Cloud Firestore (com.google.firebase.firestore), which no registry here serves: a small
// in-memory document store, one per database id, with only the members this app calls. Documents and
// collections by path, get/set/update/delete, whereEqualTo, orderBy + limit, snapshot listeners that fire
// at once and after every write, server timestamps, and toObject onto the app's classes.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.lang.reflect.Modifier

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class DocumentId

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServerTimestamp

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class PropertyName(val value: String)

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FieldValue private constructor() {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}

class FirebaseFirestore private constructor() {
    private val documents = LinkedHashMap<String, Map<String, Any?>>()
    private val listeners = mutableListOf<() -> Unit>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    internal fun read(path: String): Map<String, Any?>? = synchronized(this) { documents[path] }

    internal fun children(collectionPath: String): List<DocumentSnapshot> = synchronized(this) {
        documents.filterKeys { it.substringBeforeLast('/') == collectionPath }
            .map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }
    }

    /** Stores [data] at [path] (null deletes it), then tells every listener. */
    internal fun write(path: String, data: Map<String, Any?>?) {
        val toNotify = synchronized(this) {
            if (data == null) documents.remove(path)
            else documents[path] = data.mapValues { (_, v) -> if (v == FieldValue.serverTimestamp()) Timestamp.now() else v }
            listeners.toList()
        }
        toNotify.forEach { it() }
    }

    /**
     * Runs fire at once on the caller's thread, then again after every write anywhere in this
     * database, whether it matches or not. Firestore instead delivers snapshots asynchronously on
     * the main thread, and only when the result changes.
     */
    internal fun listen(fire: () -> Unit): ListenerRegistration {
        synchronized(this) { listeners.add(fire) }
        fire()
        return ListenerRegistration { synchronized(this) { listeners.remove(fire) } }
    }

    companion object {
        private val instances = HashMap<String, FirebaseFirestore>()

        @JvmStatic
        fun getInstance(database: String): FirebaseFirestore =
            synchronized(instances) { instances.getOrPut(database) { FirebaseFirestore() } }
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val limit: Long? = null
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) =
        Query(firestore, collectionPath, filters + (field to value), order, limit)

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) =
        Query(firestore, collectionPath, filters, field to direction, limit)

    fun limit(limit: Long) = Query(firestore, collectionPath, filters, order, limit)

    private fun run(): QuerySnapshot {
        var docs = firestore.children(collectionPath).filter { doc ->
            filters.all { (field, value) -> doc.data!!.containsKey(field) && sameValue(doc.data[field], value) }
        }
        order?.let { (field, direction) ->
            docs = docs.filter { it.data!!.containsKey(field) }.sortedWith { a, b -> compareFieldValues(a.data!![field], b.data!![field]) }
            if (direction == Direction.DESCENDING) docs = docs.reversed()
        }
        limit?.let { docs = docs.take(it.toInt()) }
        return QuerySnapshot(docs)
    }

    /**
     * Returns a completed Task at once, whereas Firestore's get completes later.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(run())

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen { listener.onEvent(run(), null) }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) :
    Query(firestore, path) {
    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/$collectionPath")

    private fun snapshot() = DocumentSnapshot(id, firestore.read(path))

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    fun set(data: Map<String, Any?>): Task<Void?> {
        firestore.write(path, data)
        return Tasks.forResult(null)
    }

    /**
     * Merges top-level keys only: a dotted key such as "a.b" becomes a field with that name,
     * whereas Firestore updates the nested field.
     */
    fun update(data: Map<String, Any?>): Task<Void?> {
        val current = firestore.read(path)
            ?: return Tasks.forException(FirebaseFirestoreException("NOT_FOUND: No document to update: $path"))
        firestore.write(path, current + data)
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void?> {
        firestore.write(path, null)
        return Tasks.forResult(null)
    }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen { listener.onEvent(snapshot(), null) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()
}

class DocumentSnapshot internal constructor(val id: String, val data: Map<String, Any?>?) {
    enum class ServerTimestampBehavior { ESTIMATE }

    fun exists() = data != null

    fun getString(field: String) = data?.get(field) as? String

    fun getLong(field: String) = (data?.get(field) as? Number)?.toLong()

    /** Builds [valueType] through its no-argument constructor and fills each field the document holds. */
    fun <T> toObject(valueType: Class<T>): T? {
        val values = data ?: return null
        val target = valueType.getDeclaredConstructor().newInstance()
        for (field in valueType.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            if (field.isAnnotationPresent(DocumentId::class.java)) {
                field.set(target, id)
                continue
            }
            val getter = valueType.methods.firstOrNull {
                it.parameterCount == 0 && (it.name == field.name || it.name == "get" + field.name.replaceFirstChar(Char::uppercase))
            }
            val key = getter?.getAnnotation(PropertyName::class.java)?.value
                ?: field.getAnnotation(PropertyName::class.java)?.value ?: field.name
            if (!values.containsKey(key)) continue
            // Writes the field directly, skipping any setter that Firestore's mapper would call.
            // Non-number values such as nested maps are stored unconverted, whereas Firestore
            // would build the declared type, and IgnoreExtraProperties changes nothing here.
            field.set(target, convert(values[key], field.type))
        }
        return target
    }

    /** Timestamps are set when written here, so none is ever pending and [behavior] changes nothing. */
    fun <T> toObject(valueType: Class<T>, behavior: ServerTimestampBehavior): T? = toObject(valueType)

    private fun convert(value: Any?, type: Class<*>): Any? = when {
        value !is Number -> value
        type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> value.toInt()
        type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> value.toLong()
        type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> value.toDouble()
        type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> value.toFloat()
        else -> value
    }
}

private fun sameValue(a: Any?, b: Any?): Boolean =
    if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

/**
 * Values of different types are compared as strings here, whereas Firestore orders them by a fixed
 * order of types.
 */
private fun compareFieldValues(a: Any?, b: Any?): Int = when {
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is Timestamp && b is Timestamp -> a.compareTo(b)
    else -> a.toString().compareTo(b.toString())
}
