package kd.epm.eb.common.eventbus.event;

/**
 * Custom property values of a model's members changed.
 */
public class PropValueChangeEvent {

    private final Long modelId;

    public PropValueChangeEvent(Long modelId) {
        this.modelId = modelId;
    }

    public Long getModelId() {
        return modelId;
    }
}
