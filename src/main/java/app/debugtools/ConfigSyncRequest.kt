package app.debugtools

/** Event asking the remote-config debug views to reload the config they show. */
class ConfigSyncRequest
