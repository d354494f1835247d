/*
 * Lists the weight and volume units, each with two string resources: an abbreviation and a label
 * for weight or volume.
 */
package app.core.units;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.R;

/**
 * Unit of an item sold by weight or volume: its short name and the quantity it measures.
 * Serialized as the numeric strings shown.
 */
public enum MeasureUnit {
    /**
     * Gson reads and writes the SerializedName values, so JSON "2" means LITER, and reordering the
     * constants does not change the format.
     */
    @SerializedName("0") KILOGRAM(R.string.unit_kilogram_abbreviation, R.string.measurement_weight),
    @SerializedName("1") GRAM(R.string.unit_gram_abbreviation, R.string.measurement_weight),
    @SerializedName("2") LITER(R.string.unit_liter_abbreviation, R.string.measurement_volume),
    @SerializedName("3") MILLILITER(R.string.unit_milliliter_abbreviation, R.string.measurement_volume),
    @SerializedName("4") POUND(R.string.unit_pound_abbreviation, R.string.measurement_weight),
    @SerializedName("5") OUNCE(R.string.unit_ounce_abbreviation, R.string.measurement_weight);

    /**
     * Both fields are string resource ids, to be resolved with a Context.
     */
    public final int abbreviationRes;
    public final int measurmentRes;

    MeasureUnit(int abbreviationRes, int measurmentRes) {
        this.abbreviationRes = abbreviationRes;
        this.measurmentRes = measurmentRes;
    }
}
