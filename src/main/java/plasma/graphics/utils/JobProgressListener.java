/*
 * Callbacks reporting a job's start, each finished unit, completion, error and interruption, keyed
 * by job id with free-form parameters.
 */
package plasma.graphics.utils;

public interface JobProgressListener{
  
  public void start(int jobId, Object ... params);
  
  public void nextJobUnit(int jobId, Object ... params);

  public void finish(int jobId, Object ... params);
  
  public void error(int jobId, Object ... params);
  
  public void interrupted(int jobId, Object ... params);
  
}
