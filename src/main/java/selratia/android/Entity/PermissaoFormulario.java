/*
 * Describes the rules for one form field: its name, alias and refName, separate Ins and Edit
 * variants of the read-only and required flags, a hide flag, and edicaoEnviarNulo. It is
 * Serializable, and no method combines or checks these flags against each other.
 */
package selratia.android.Entity;

import java.io.Serializable;

public class PermissaoFormulario implements Serializable{

	public String fieldName;
	public boolean readOnlyIns;
	public boolean readOnlyEdit;
	public boolean requiredIns;
	public boolean requiredEdit;
	public String refName;
	public String fieldAlias;
	public boolean hideField;
	/**
	 * Set to false explicitly, which matches the default the other booleans already get on
	 * construction.
	 */
	public boolean edicaoEnviarNulo = false;

	public boolean isEdicaoEnviarNulo() {
		return edicaoEnviarNulo;
	}

	public void setEdicaoEnviarNulo(boolean edicaoEnviarNulo) {
		this.edicaoEnviarNulo = edicaoEnviarNulo;
	}

	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isReadOnlyIns() {
		return readOnlyIns;
	}
	public void setReadOnlyIns(boolean readOnlyIns) {
		this.readOnlyIns = readOnlyIns;
	}

	public boolean isReadOnlyEdit() {
		return readOnlyEdit;
	}
	public void setReadOnlyEdit(boolean readOnlyEdit) {
		this.readOnlyEdit = readOnlyEdit;
	}

	public boolean isRequiredIns() {
		return requiredIns;
	}
	public void setRequiredIns(boolean requiredIns) {
		this.requiredIns = requiredIns;
	}

	public boolean isRequiredEdit() {
		return requiredEdit;
	}
	public void setRequiredEdit(boolean requiredEdit) {
		this.requiredEdit = requiredEdit;
	}

	public void setRefName(String refName) {
		this.refName = refName;			
	}

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}

	public boolean isHideField() { return hideField; }

	public void setHideField(boolean hideField) { this.hideField = hideField; }

	/**
	 * Names three form kinds; nothing in this class refers to them.
	 */
	public enum FormularioValidado {
		Contato,
		Cliente,
		RefComercial
	}


}
