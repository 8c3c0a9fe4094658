/*
 * Public fields linking an exercise name to a video file name and a timestamp.
 */
package de.melladex.moveapp.objects;

public class UserExerciseVideo {

    public    String exercisename;
    public    String videofilename;
    public    Long timestamp;

}
