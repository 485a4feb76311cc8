package com.squareup.moshi

import java.lang.reflect.Type

/**
 * Returns the Java [Class] representing the raw type of this type.
 */
fun Type.rawType(): Class<*> = Types.getRawType(this)
