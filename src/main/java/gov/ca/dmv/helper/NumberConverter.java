/*
 * Converts a whole-number amount between time units through a chain such as
 * value(90).from(SECONDS).to(MINUTES). value() captures the amount, from() passes it to a Builder
 * together with the source unit, and to() sets the target unit and runs convert(). convert() first
 * scales the amount up to milliseconds and then divides down to the target unit, using int
 * arithmetic throughout, so results are truncated toward zero.
 */
package gov.ca.dmv.helper;

@SuppressWarnings("unused")
public class NumberConverter {

    private int value;

    private NumberConverter(int value) {
        this.value = value;
    }

    public static NumberConverter value(int val) {
        return new NumberConverter(val);
    }

    public Builder from(Metric metric) {
        return new Builder(value, metric);
    }

    /**
     * Holds the amount copied from its NumberConverter and the source unit; to() sets the target
     * and converts, and calling to() again on the same Builder converts the same amount to another
     * unit.
     */
    public class Builder {
        private int value;

        private Metric fromMetric;
        private Metric toMetric;

        public Builder(int value, Metric metric) {
            this.value = value;
            this.fromMetric = metric;
        }

        public int to(Metric metric) {
            toMetric = metric;
            return convert();
        }

        /**
         * Example: 90 SECONDS becomes 90000 ms, and to MINUTES gives 90000/60/1000 = 1, so the
         * extra 30 seconds are dropped. The millisecond step is int arithmetic, so the input
         * expressed in milliseconds has to stay within Integer.MAX_VALUE (2147483647 ms, about 24
         * days); for DAYS this allows at most 24.
         */
        private int convert() {
            int valueInMilliseconds = 0;
            switch (fromMetric) {
                case MILLISECONDS:
                    valueInMilliseconds = value;
                    break;
                case SECONDS:
                    valueInMilliseconds = value * 1000;
                    break;
                case MINUTES:
                    valueInMilliseconds = value * 60 * 1000;
                    break;
                case HOURS:
                    valueInMilliseconds = value * 60 * 60 * 1000;
                    break;
                case DAYS:
                    valueInMilliseconds = value * 24 * 60 * 60 * 1000;
                    break;
            }

            int desiredMetricValue = 0;
            switch (toMetric) {
                case MILLISECONDS:
                    desiredMetricValue = valueInMilliseconds;
                    break;
                case SECONDS:
                    desiredMetricValue = valueInMilliseconds / 1000;
                    break;
                case MINUTES:
                    desiredMetricValue = valueInMilliseconds / 60 / 1000;
                    break;
                case HOURS:
                    desiredMetricValue = valueInMilliseconds / 60 / 60 / 1000;
                    break;
                case DAYS:
                    desiredMetricValue = valueInMilliseconds / 24 / 60 / 60 / 1000;
                    break;
            }

            return desiredMetricValue;
        }
    }

    public static enum Metric {
        MILLISECONDS, SECONDS, MINUTES, HOURS, DAYS;
    }
}
