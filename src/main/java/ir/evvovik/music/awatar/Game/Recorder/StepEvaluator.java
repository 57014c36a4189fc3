/*
 * Turns each incoming level into one of four steps and writes that step as both the start and end
 * value of the first slot. resetStep tells the base handler to calm down and stop rendering.
 */
package ir.evvovik.music.awatar.Game.Recorder;

public class StepEvaluator extends com.cleveroad.audiovisualization.DbmHandler<Float> {
    @Override
    protected void onDataReceivedImpl(Float fraction, int currentStep, float[] startValues, float[] endValues) {
        // Example: 65 becomes 0.65, which lies between 0.6 and 0.7 and maps to 0.6.
        Float percent = (fraction / 100);
        if (percent <= 0.5)
            percent = 0.0f;
        else if (percent > 0.5 && percent <= 0.6)
            percent = 0.2f;
        else if (percent > 0.6 && percent <= 0.7)
            percent = 0.6f;
        else if (percent > 0.7)
            percent = 1.0f;
        try {
            startValues[0] = percent;
            endValues[0] = percent;
        } catch (Exception e) {

        }
    }

    public void resetStep() {
        try {
            calmDownAndStopRendering();
        } catch (Exception e) {

        }
    }
}
