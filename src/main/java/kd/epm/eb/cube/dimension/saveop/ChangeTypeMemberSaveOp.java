/*
 * When the platform asks the save plugin for validators, adds the change-type validator. The
 * override does not call super, so the parent's own hook is not run.
 */
package kd.epm.eb.cube.dimension.saveop;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.epm.eb.cube.dimension.savevalidator.ChangeTypeMemberSaveValidator;

/**
 * Save plugin for change-type members, checked by ChangeTypeMemberSaveValidator.
 */
public class ChangeTypeMemberSaveOp extends DimensionMemberSaveOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new ChangeTypeMemberSaveValidator());
    }
}
