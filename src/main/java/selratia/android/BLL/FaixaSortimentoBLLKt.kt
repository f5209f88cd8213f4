/*
 * Holds one FaixaSortimentoDAL, created when this file class loads, shared by all
 * FaixaSortimentoBLL instances.
 */
@file:JvmName("FaixaSortimentoBLLKt")

package selratia.android.BLL

import selratia.android.DAL.FaixaSortimentoDAL

val faixaSortimentoDAL: FaixaSortimentoDAL = FaixaSortimentoDAL()
