package selratia.android.Entity.produto
