package cn.quabevio.ui.view.datepicker.cons;

/**
 * How DatePicker picks dates: SINGLE picks one day per tap.
 */
public enum DPMode {
    /**
     * DatePicker.setMode does nothing with the value.
     */
    SINGLE
}
