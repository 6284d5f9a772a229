package com.melleria.numr.scanreceipt;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * X axis renderer of the report bar chart (PieChart) that colours each category label like its
 * bar: label i takes colour i of the list, starting over when the list is shorter than the
 * labels. The list is kept by reference, so colours added to it later are used too.
 */
public class ColoredLabelXAxisRenderer extends XAxisRenderer {

    private final List<Integer> labelColors;

    public ColoredLabelXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis,
                                     Transformer trans, List<Integer> colors) {
        super(viewPortHandler, xAxis, trans);
        labelColors = colors;
    }

    /** Colour for the label at index; 0 (keep the axis colour) when there are no colours. */
    protected int getLabelColor(int index) {
        if (labelColors == null || labelColors.isEmpty() || index < 0) {
            return 0;
        }
        return labelColors.get(index % labelColors.size()).intValue();
    }
}
