@file:JvmName("EcranLectureCarteActivityKt")

package net.selvolix.app.lecturecarte

/** Action de l'Intent que doit porter l'appelant. */
const val ACTION_LIRE = "net.selvolix.app.lecturecarte.LIRE"
