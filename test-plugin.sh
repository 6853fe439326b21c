#!/bin/bash
# Tests a module's plugin in its real Elasticsearch, started by start.sh: bash test-plugin.sh 001_plugin
module=$(cd "$1" && pwd)
url=http://127.0.0.1:9200/depot
passed=0
failed=0

stop() {
    for pid in $(cat "$module"/target/elasticsearch-*/pid 2>/dev/null); do
        kill "$pid"
        while kill -0 "$pid" 2>/dev/null; do sleep 1; done
    done
}
trap stop EXIT

check() {
    if [ "$2" = "$3" ]; then
        passed=$((passed + 1))
    else
        failed=$((failed + 1))
        echo "FAILED: $1: got [$2], expected [$3]"
    fi
}

search() {
    curl -s -H 'Content-Type: application/json' "$url/_search" "${@:2}" -d '{"query":{"bool":{"filter":
        {"script":{"script":{"lang":"p4","source":"permissions","params":{'"$1"'}}}}}}}'
}

bash "$(dirname "$0")/start.sh" "$module" || exit 1
docs='{"index":{"_id":"1"}}\n{"depotFile":"//depot/a/x.c"}\n{"index":{"_id":"2"}}\n{"depotFile":"//depot/a/secret/y.c"}
{"index":{"_id":"3"}}\n{"depotFile":"//depot/b/z.c"}\n{"index":{"_id":"4"}}\n{"depotFile":"//depot/b/w.h"}\n'
if [ "$(basename "$module")" = 001_plugin ]; then
    docs+='{"index":{"_id":"5"}}\n{"name":"no depot file"}\n'
fi
printf "$docs" | curl -s -H 'Content-Type: application/x-ndjson' "$url/_bulk?refresh=true" --data-binary @- >/dev/null

ids=$(search '"permissions":"//depot/...,-//depot/a/secret/...,-//depot/b/*.c"' | grep -o '"_id":"[^"]*"' | sort)
check "permissions filter" "$(echo $ids)" '"_id":"1" "_id":"4"'
check "search without permissions" "$(search '' -o /dev/null -w '%{http_code}')" 400
echo "$passed passed, $failed failed"
[ "$failed" = 0 ]
