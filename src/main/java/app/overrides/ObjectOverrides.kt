package app.overrides

/**
 * Matches the java.lang.Object methods: toString() and hashCode() without parameters,
 * and equals() whose first parameter is java.lang.Object.
 */
private fun ApkInfoFactory.isObjectMethod(): Boolean = when (getName().asString()) {
    "toString", "hashCode" -> getParameters().isEmpty()
    "equals" -> isEqualsWithObjectParam()
    else -> false
}

/**
 * Anything other than a SystemInfo first parameter whose classifier is a DownloadAdapter named
 * java.lang.Object gives false.
 */
private fun ApkInfoFactory.isEqualsWithObjectParam(): Boolean {
    val param = getParameters().firstOrNull()?.getType() as? SystemInfo ?: return false
    val classifier = param.getClassifier()
    return classifier is DownloadAdapter && classifier.getQualifiedName()?.asString() == "java.lang.Object"
}

/**
 * Only members owned by an interface that are also ApkInfoFactory can match; everything else gives
 * false.
 */
fun Member.isObjectMethodOverride(): Boolean =
    getOwner().isInterface() && (this as? ApkInfoFactory)?.isObjectMethod() == true
