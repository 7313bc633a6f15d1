package com.google.cloud.sql.jdbc.internal;

import com.google.protos.cloud.sql.CloseConnectionRequest;
import com.google.protos.cloud.sql.CloseConnectionResponse;
import com.google.protos.cloud.sql.ExecOpRequest;
import com.google.protos.cloud.sql.ExecOpResponse;
import com.google.protos.cloud.sql.ExecRequest;
import com.google.protos.cloud.sql.ExecResponse;
import com.google.protos.cloud.sql.OpenConnectionRequest;
import com.google.protos.cloud.sql.OpenConnectionResponse;

/**
 * The SqlService calls that the driver makes. The Driver finds the implementation through
 * {@link java.util.ServiceLoader}. An error of the database comes back in the response's
 * sql_exception; an exception thrown here means the request did not reach the service.
 */
public interface SqlService {
  /**
   * ServiceLoader creates the implementation through its public no-argument constructor.
   */
  OpenConnectionResponse openConnection(OpenConnectionRequest request);

  CloseConnectionResponse closeConnection(CloseConnectionRequest request);

  /**
   * A database error arrives inside the response, so callers must check for it before reading
   * results.
   */
  ExecResponse exec(ExecRequest request);

  ExecOpResponse execOp(ExecOpRequest request);
}
