/*
 * Supplies the default converter from config rows to API entity types. The factory makes one
 * RowConverter per target class. convert either parses a single value, or builds an object by
 * reflection and fills its fields from the row's columns by name. Each column's text is parsed
 * into the field's type.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Modifier
import java.lang.reflect.Type

object EntityConverters {

    private val DEFAULT = object : EntityConverter.Factory() {
        // Annotations and the instance are ignored; a generic type such as List<Foo> is reduced to
        // its raw class.
        override fun create(type: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): EntityConverter<*, *> =
            RowConverter(TypeUtils.getRawType(type))
    }

    /**
     * Converts one row into a text, number or boolean (its first column), or into an object whose
     * fields are set from the columns of the same name.
     */
    @JvmStatic
    fun defaultFactory(): EntityConverter.Factory = DEFAULT

    private class RowConverter(private val type: Class<*>) : EntityConverter<CoreEntity, Any> {
        override fun convert(value: CoreEntity): Any? {
            // Object counts as simple too, so an Any return gets the first column's text
            // unchanged.
            if (isSimple(type)) {
                // The first value in the iteration order of the row's data map; an empty row gives
                // null.
                return parse(type, value.data.values.firstOrNull())
            }
            // Needs a no-argument constructor, which may be private; without one
            // getDeclaredConstructor throws NoSuchMethodException.
            val entity = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            var target: Class<*>? = type
            // Walks up the superclass chain so inherited fields are filled as well, stopping
            // before Object.
            while (target != null && target != Any::class.java) {
                for (field in target.declaredFields) {
                    // Static fields are skipped, and a field with no column of its name keeps the
                    // value the constructor gave it.
                    if (Modifier.isStatic(field.modifiers) || !value.data.containsKey(field.name)) continue
                    field.isAccessible = true
                    field.set(entity, parse(field.type, value.data[field.name]))
                }
                target = target.superclass
            }
            return entity
        }

        private fun isSimple(type: Class<*>) = type == String::class.java || type == Any::class.java ||
                type.isPrimitive || Number::class.java.isAssignableFrom(type) || type == java.lang.Boolean::class.java

        /**
         * A null column gives null. Numeric text that does not parse, such as "1.5" for an Int,
         * throws NumberFormatException.
         */
        private fun parse(type: Class<*>, text: String?): Any? {
            if (text == null) return null
            return when (type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> text.toInt()
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> text.toLong()
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> text.toDouble()
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> text.toFloat()
                // "1" and "true" in any case give true; "0", "yes" and "" give false.
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> text == "1" || text.toBoolean()
                else -> text
            }
        }
    }
}
