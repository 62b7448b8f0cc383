<!DOCTYPE html>
<!-- Shown when the console session has expired (SessionMonitor). Plain markup, no JSP code. -->
<html>
<head>
  <meta charset="UTF-8">
  <title>Session expired</title>
</head>
<body>
  <h3>Your session has expired.</h3>
  <p><a href="../index.html">Log in again</a></p>
</body>
</html>
